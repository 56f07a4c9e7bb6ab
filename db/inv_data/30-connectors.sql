-- inv_data: rows read by the connectors (issue 3). Re-runnable: drops and refills its own table, replaces its own s_system rows.
-- e-invoice printer of the station (device status): port = an IP (network printer, raw TCP 9100) or COMn (serial); model
delete from s_system where id in (301, 302);
insert into s_system values (301, '站務開立電子發票連接埠', '127.0.0.1'), (302, '站務開立電子發票機型', 'W810C');

-- e-invoice number ranges given to each island and panel (面號); inv_date = ROC yyyMM of the even month of the period;
-- status 1/4 = in use. The invoice panel (DataHelper.buildInventoryReport) shows the range of each island of s_system.
drop table if exists inv_range_e_detl;
create table inv_range_e_detl (inv_date varchar(5) not null default '', island varchar(2) not null default '', panel varchar(2) not null default '',
  status integer not null default 0, inv_start varchar(10) not null default '', inv_end varchar(10) not null default '',
  primary key (inv_date, island, panel, inv_start));
insert into inv_range_e_detl
  select lpad((extract(year from p)::int - 1911)::text, 3, '0') || to_char(p, 'MM'), i, '00', 1, s, e
  from (select current_date + (extract(month from current_date)::int % 2) * interval '1 month' as p) t,
       (values ('01', 'AB12345600', 'AB12345649'), ('02', 'AB12345650', 'AB12345699'), ('09', 'AB12345700', 'AB12345749')) r(i, s, e);
